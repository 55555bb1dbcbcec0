/*
 * Declares one boolean query and one no-argument void operation for implementing classes to
 * provide.
 */
package dev.prinenia;

public interface ClientRecipeViews {

    boolean prinenia$servedStale();

    void prinenia$clearServed();
}
