package menu;

/**
 * The ready-made player names. The 90-byte "namePool" record keeps one byte per name, set while a
 * player carries that name (nameSource 1).
 */
public final class NamePool {
    private String[] names = new String[0];

    /**
     * The pool index of name, or -1 when the pool does not hold it.
     */
    public final int findName(String name) {
        for (int i = 0; i < names.length; i++)
            if (names[i].equals(name))
                return i;
        return -1;
    }
}
