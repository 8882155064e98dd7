/*
 * Wraps another Appendable and puts two spaces before every line written through it, adding the
 * indent only when the first character of a line arrives. The atLineStart flag carries state
 * between calls, so a line split across several append calls is indented once. The
 * single-character and range methods apply the same check to each character, and
 * append(CharSequence) goes through the range method.
 */
package lanrania;

import java.io.IOException;

public final class IndentingAppendable implements Appendable {

    public final Appendable delegate;
    /**
     * Starts true so the very first character is indented; it is set after a newline, so the
     * indent waits until something follows and a trailing newline leaves no dangling spaces.
     */
    public boolean atLineStart = true;

    public IndentingAppendable(Appendable delegate) {
        this.delegate = delegate;
    }

    @Override
    public Appendable append(char c) throws IOException {
        if (atLineStart) {
            atLineStart = false;
            delegate.append("  ");
        }
        // Example: appending 'a', '\n', 'b' produces "  a\n  b".
        atLineStart = c == '\n';
        delegate.append(c);
        return this;
    }

    @Override
    public Appendable append(CharSequence charSequence) throws IOException {
        // A null sequence is treated as empty and writes nothing.
        if (charSequence == null) charSequence = "";
        return append(charSequence, 0, charSequence.length());
    }

    @Override
    public Appendable append(CharSequence charSequence, int start, int end) throws IOException {
        if (charSequence == null) charSequence = "";
        // Each character of the range in turn, so every line inside the chunk gets its indent.
        for (int i = start; i < end; i++) {
            if (atLineStart) {
                atLineStart = false;
                delegate.append("  ");
            }
            atLineStart = charSequence.charAt(i) == '\n';
            delegate.append(charSequence, i, i + 1);
        }
        return this;
    }
}
