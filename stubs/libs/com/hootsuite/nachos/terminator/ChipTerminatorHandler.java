package com.hootsuite.nachos.terminator;

/**
 * Stand-in for the nachos chip library's ChipTerminatorHandler (not served): only the behaviour
 * constants the app passes to NachoTextView.addChipTerminator.
 */
public interface ChipTerminatorHandler {
    /** The terminator turns all the text into chips. */
    int BEHAVIOR_CHIPIFY_ALL = 0;
    /** The terminator turns the text before it into a chip. */
    int BEHAVIOR_CHIPIFY_CURRENT_TOKEN = 1;
    /** The terminator turns the text up to it into chips. */
    int BEHAVIOR_CHIPIFY_TO_TERMINATOR = 2;
}
