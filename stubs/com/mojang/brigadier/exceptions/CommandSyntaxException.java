// Stand-in for Brigadier's CommandSyntaxException: text that could not be parsed, and where.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * Message only; Brigadier's exception also holds the input and the cursor.
     */
    public CommandSyntaxException(String message) { super(message); }
}
