// Stand-in for JEI++ (not the real mod): named only by a mixin; empty.
package com.lingmu0.JeiPlusPlusMod.client;

public class CreativeTabGridCompat {
    public static class CreativeTabInputHandler {
    }
}
