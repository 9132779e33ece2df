// Stand-in for Mojang logging's LogUtils: only the members familiarsmod calls.
package com.mojang.logging;

public class LogUtils {
}
