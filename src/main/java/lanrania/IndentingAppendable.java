package lanrania;

import java.io.IOException;

/**
 * Prefixes each line with two spaces. The indent is written only when the line's first character
 * arrives, so a trailing newline leaves no dangling indent.
 */
public final class IndentingAppendable implements Appendable {

    public final Appendable delegate;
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
        atLineStart = c == '\n';
        delegate.append(c);
        return this;
    }

    @Override
    public Appendable append(CharSequence charSequence) throws IOException {
        // A null sequence appends nothing.
        if (charSequence == null) charSequence = "";
        return append(charSequence, 0, charSequence.length());
    }

    @Override
    public Appendable append(CharSequence charSequence, int start, int end) throws IOException {
        if (charSequence == null) charSequence = "";
        if (atLineStart) {
            atLineStart = false;
            delegate.append("  ");
        }
        // Only the chunk's last character decides the next indent. Newlines inside a chunk are not
        // followed by an indent.
        atLineStart = charSequence.length() > 0 && charSequence.charAt(end - 1) == '\n';
        delegate.append(charSequence, start, end);
        return this;
    }
}
