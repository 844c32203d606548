// Stand-in for the Confluence host: a macro's failure.
package com.atlassian.confluence.macro;

public class MacroExecutionException extends Exception {
    public MacroExecutionException(String message) {
        super(message);
    }
}
