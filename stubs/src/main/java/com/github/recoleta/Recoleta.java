// Stand-in for Recoleta (not the real mod): its main class; its presence marks the mod as installed.
package com.github.recoleta;

public class Recoleta {
}
