package net.eltario.familiarsmod;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.main.Main;

/** Types lines into a running game, as a player at the start would, and returns what it printed. */
public final class Typed {
    private Typed() {
    }

    public static String run(Main game, String... lines) {
        PrintStream original = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) {
                game.run(line);
            }
        } finally {
            // Restored in finally, so a failing line does not leave System.out captured for later
            // tests.
            System.setOut(original);
        }
        String text = printed.toString(StandardCharsets.UTF_8);
        // The captured text is echoed to the real output so it still appears in the test log.
        original.print(text);
        return text;
    }
}
