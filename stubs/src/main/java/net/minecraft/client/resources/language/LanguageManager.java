// Stand-in for Minecraft (not the real game): the language manager (English only; names come from net.minecraft.locale.Language).
package net.minecraft.client.resources.language;

public class LanguageManager {
}
