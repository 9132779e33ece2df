// Stand-in for Brigadier's FloatArgumentType: only the members familiarsmod calls.
package com.mojang.brigadier.arguments;

public class FloatArgumentType {
}
