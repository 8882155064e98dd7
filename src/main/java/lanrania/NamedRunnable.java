package lanrania;

import java.util.Locale;

/**
 * A Runnable named from a format and its arguments. The running thread carries that name while
 * execute() runs, and gets its own name back afterwards.
 */
public abstract class NamedRunnable implements Runnable {
    public final String name;

    public NamedRunnable(String format, Object... args) {
        // Locale.US, so numbers in the name do not change with the device language.
        this.name = String.format(Locale.US, format, args);
    }

    @Override
    public final void run() {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        thread.setName(name);
        try {
            execute();
        } finally {
            thread.setName(oldName);
        }
    }

    protected abstract void execute();
}
