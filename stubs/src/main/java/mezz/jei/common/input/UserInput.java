// Stand-in for JEI (not the real mod): one key or mouse press with the mouse position.
package mezz.jei.common.input;

public class UserInput {
    private final double mouseX;
    private final double mouseY;
    private final int keyCode;

    public UserInput(double mouseX, double mouseY, int keyCode) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        this.keyCode = keyCode;
    }

    public double getMouseX() {
        return mouseX;
    }

    public double getMouseY() {
        return mouseY;
    }

    public int getKeyCode() {
        return keyCode;
    }
}
