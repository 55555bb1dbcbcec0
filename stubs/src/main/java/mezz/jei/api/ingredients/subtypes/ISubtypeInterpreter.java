// Stand-in for JEI (not the real mod): tells the stacks of one item apart.
package mezz.jei.api.ingredients.subtypes;

public interface ISubtypeInterpreter<T> {
    /** Null when the ingredient has no subtype data. */
    Object getSubtypeData(T ingredient, UidContext context);
}
