// Stand-in for JEI (not the real mod): where an ingredient uid is used.
package mezz.jei.api.ingredients.subtypes;

public enum UidContext {
    Ingredient,
    Recipe
}
