// Stand-in for JEI++ (not the real mod): the recipe-tree button beside JEI's recipe screen.
package com.lingmu0.JeiPlusPlusMod.client;

import mezz.jei.common.input.UserInput;
import mezz.jei.gui.recipes.RecipeGuiLayouts;

public class RecipeTreeSidebarButton {
    private static int x;
    private static int y;
    private static int width;
    private static int height;
    private static boolean treeOpen;

    public static void setArea(int left, int top, int w, int h) {
        x = left;
        y = top;
        width = w;
        height = h;
    }

    public static boolean isTreeOpen() {
        return treeOpen;
    }

    /** A press on the button toggles the recipe tree; returns whether the button took the press. */
    public static boolean handlePress(RecipeGuiLayouts layouts, UserInput input) {
        double mouseX = input.getMouseX();
        double mouseY = input.getMouseY();
        if (mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) {
            return false;
        }
        treeOpen = !treeOpen;
        return true;
    }
}
