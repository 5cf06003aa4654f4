package com.dravelor.recorder.screen.recorder.main.picture.picker;

/** Where a job stopped: a hidden resource throws at a line of the program (DESIGN.md, Names). */
public class HiddenResourceStop {

    public static void assertThrownAt(Throwable thrown, Class<?> where, int line) {
        for (Throwable t = thrown; t != null; t = t.getCause()) {
            for (StackTraceElement element : t.getStackTrace()) {
                if (element.getClassName().startsWith(where.getName()) && element.getLineNumber() == line) {
                    return;
                }
            }
        }
        throw new AssertionError("not thrown at " + where.getSimpleName() + ":" + line, thrown);
    }

}
