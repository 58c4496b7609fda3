/*
 * Builds a fixed table of keyboard and mouse keys, each pairing a numeric code with a display
 * label, a flags value, a symbolic name and a second code. One shared instance is created lazily,
 * and getMappedCode translates a code into its paired second code by scanning the key list.
 * Modifier keys live in a separate list that the lookup does not search.
 */
package com.ixvivel.game.device;

import java.util.ArrayList;

public final class KeyCodeTable {
    /**
     * Holds the lazily built shared table, which getInstance fills on first use.
     */
    public static KeyCodeTable instance;
    /**
     * Holds four modifier entries, all with flags 0, name NONE and second code 0, so only their
     * first code and label differ.
     */
    public final ArrayList<KeyCode> modifierKeys = new ArrayList<>();
    /**
     * This ordered list is scanned by getMappedCode and returned directly by getKeys, so callers
     * share and can change the same list.
     */
    public final ArrayList<KeyCode> keys = new ArrayList<>();

    public KeyCodeTable() {
        modifierKeys.add(new KeyCode(0x00, "无", 0, "NONE", 0x00));
        modifierKeys.add(new KeyCode(0x11, "Ctrl", 0, "NONE", 0x00));
        modifierKeys.add(new KeyCode(0x12, "Alt", 0, "NONE", 0x00));
        modifierKeys.add(new KeyCode(0x10, "Shift", 0, "NONE", 0x00));

        // The zero entry makes getMappedCode(0) return 0, the same value as for an unknown code.
        keys.add(new KeyCode(0x0, "无", 0, "NONE", 0x0));
        // Mouse buttons 1..8
        for (int i = 1; i <= 8; i++) {
            // Mouse buttons take codes 0x100 to 0x107 (0xff plus 1 to 8), with the same value as
            // their second code. Buttons 1 to 3 get their own labels, and the rest read "M 4" to
            // "M 8".
            if (i == 1) {
                keys.add(new KeyCode(0xff + i, "左键", 0, "M" + i, 0xff + i));
            } else if (i == 2) {
                keys.add(new KeyCode(0xff + i, "右键", 0, "M" + i, 0xff + i));
            } else if (i == 3) {
                keys.add(new KeyCode(0xff + i, "中键", 0, "M" + i, 0xff + i));
            } else {
                keys.add(new KeyCode(0xff + i, "M " + i, 0, "M" + i, 0xff + i));
            }
        }
        // Digits 1 to 9 use their character as code. For '1' that is 0x31 with flags 0x08, name
        // NUM1 and second code 0x1e; '9' ends at 0x39 with flags 0x10 and second code 0x26.
        for (char c = '1'; c <= '9'; c++) {
            keys.add(new KeyCode((int) c, String.valueOf(new char[]{c}), c - '1' + 0x8, "NUM" + (c - '1' + 1), c - '1' + 0x1e));
        }
        // Digit 0 is added after 9 so its second code 0x27 continues the digits' run from 0x1e to
        // 0x26.
        keys.add(new KeyCode(0x30, "0", 0x07, "NUM0", 0x27));
        // Letters use their uppercase character as both code and name. 'A' gives 0x41, flags 0x1d
        // and second code 0x04; 'Z' gives 0x5a, flags 0x36 and second code 0x1d.
        for (char c = 'A'; c <= 'Z'; c++) {
            keys.add(new KeyCode((int) c, String.valueOf(new char[]{c}), c - 'A' + 0x1d, String.valueOf(new char[]{c}), c - 'A' + 0x4));
        }
        // Function keys F1 to F12 take codes 0x70 to 0x7b. F1 has flags 0x83 and second code 0x3a;
        // F12 has flags 0x8e and second code 0x45.
        for (int i = 0x70; i <= 0x7b; i++) {
            keys.add(new KeyCode(i, "F" + (i - 0x70 + 1), i - 0x70 + 0x83, "F" + (i - 0x70 + 1), i - 0x70 + 0x3a));
        }
        // The remaining keys are listed individually, since their codes, flags and second codes
        // share no common offset.
        keys.add(new KeyCode(0x1b, "Esc", 0x6f, "ESC", 0x29));
        keys.add(new KeyCode(0xc0, "`  ~", 0x44, "TILDE", 0x35));
        keys.add(new KeyCode(0xbd, "-", 0x45, "UNDERSCORE", 0x2d));
        keys.add(new KeyCode(0xbb, "=  +", 0x46, "EQUAL", 0x2e));
        keys.add(new KeyCode(0x08, "Backspace", 0x43, "BACKSPACE", 0x2a));
        keys.add(new KeyCode(0x09, "Tab", 0x3d, "TAB", 0x2b));
        keys.add(new KeyCode(0xdb, "[  {", 0x47, "LEFTBRACE", 0x2f));
        keys.add(new KeyCode(0xdd, "]  }", 0x48, "RIGHTBRACE", 0x30));
        keys.add(new KeyCode(0xdc, "\\  |", 0x49, "VERTICALBAR", 0x31));
        keys.add(new KeyCode(0x14, "Caps Lock", 0x73, "CAPSLOCK", 0x39));
        keys.add(new KeyCode(0xba, ";  :", 0x4a, "COLON", 0x33));
        keys.add(new KeyCode(0xde, "'  \"", 0x4b, "QUOTE", 0x34));
        keys.add(new KeyCode(0x0d, "Enter", 0x42, "ENTER", 0x28));
        keys.add(new KeyCode(0xbc, ",  <", 0x37, "LESSTHAN", 0x36));
        keys.add(new KeyCode(0xa0, "左 Shift", 0x3b, "SHIFT", 0xe1));
        keys.add(new KeyCode(0xbe, ".  >", 0x38, "GREATTHAN", 0x37));
        keys.add(new KeyCode(0xbf, "/  ?", 0x4c, "QUESTION", 0x38));
        keys.add(new KeyCode(0xa1, "右 Shift", 0x3c, "SHIFTR", 0xe5));
        keys.add(new KeyCode(0xa2, "左 Ctrl", 0x71, "CTRL", 0xe0));
        keys.add(new KeyCode(0x5b, "左 Win", 0xab, "WINDOWS", 0xe3));
        keys.add(new KeyCode(0xa4, "左 Alt", 0x39, "ALT", 0xe2));
        keys.add(new KeyCode(0x20, "空格", 0x3e, "SPACE", 0x2c));
        keys.add(new KeyCode(0xa5, "右 Alt", 0x3a, "ALTR", 0xe6));
        keys.add(new KeyCode(0x5d, "Apps", 0xbb, "APP", 0x65));
        keys.add(new KeyCode(0xa3, "右 Ctrl", 0x72, "CTRLR", 0xe4));
        keys.add(new KeyCode(0x2c, "Print", 0x78, "PRINT", 0x46));
        keys.add(new KeyCode(0x91, "Scroll", 0x74, "SCROLL", 0x47));
        keys.add(new KeyCode(0x13, "Pause", 0x79, "PAUSE", 0x48));
        keys.add(new KeyCode(0x2d, "Insert", 0x7c, "INSERT", 0x49));
        keys.add(new KeyCode(0x24, "Home", 0x7a, "HOME", 0x4a));
        keys.add(new KeyCode(0x21, "Page Up", 0x5c, "PAGEUP", 0x4b));
        keys.add(new KeyCode(0x2e, "Delete", 0x70, "DELETE", 0x4c));
        keys.add(new KeyCode(0x23, "End", 0x7b, "END", 0x4d));
        keys.add(new KeyCode(0x22, "Page Down", 0x5d, "PAGEDOWN", 0x4e));
        keys.add(new KeyCode(0x26, "↑ 上", 0x13, "UPARROW", 0x52));
        keys.add(new KeyCode(0x28, "↓ 下", 0x14, "DOWNARROW", 0x51));
        keys.add(new KeyCode(0x25, "← 左", 0x15, "LEFTARROW", 0x50));
        keys.add(new KeyCode(0x27, "→ 右", 0x16, "RIGHTARROW", 0x4f));
        // Numeric keypad 1..9
        for (char c = '1'; c <= '9'; c++) {
            // Keypad digits 1 to 9 take codes 0x61 to 0x69 and flags 0x91 to 0x99, but their
            // second code counts from '1', so Num 1 maps to 0x59 and Num 9 to 0x61. Num 0 follows
            // separately with 0x62.
            keys.add(new KeyCode(c - '0' + 0x60, "Num " + (c - '0'), c - '0' + 0x90, "KPD" + (c - '0'), c - '1' + 0x59));
        }
        keys.add(new KeyCode(0x60, "Num 0", 0x90, "KPD0", 0x62));
        keys.add(new KeyCode(0x90, "Num Lock", 0x8f, "NUMLOCK", 0x53));
        keys.add(new KeyCode(0x6f, "Num /", 0x9a, "KPDSLASH", 0x54));
        keys.add(new KeyCode(0x6a, "Num *", 0x9b, "KPDSTAR", 0x55));
        keys.add(new KeyCode(0x6d, "Num -", 0x9c, "KPDMINUS", 0x56));
        keys.add(new KeyCode(0x6b, "Num +", 0x9d, "KPDPLUS", 0x57));
        keys.add(new KeyCode(0x6e, "Num .", 0x9e, "KPDDOT", 0x63));
        keys.add(new KeyCode(0x0e, "Num Enter", 0xa0, "KPDENTER", 0x58));
    }

    /**
     * Creates the table on the first call and returns that same object on every later call.
     */
    public static KeyCodeTable getInstance() {
        if (instance == null) {
            instance = new KeyCodeTable();
        }
        return instance;
    }

    public final ArrayList<KeyCode> getKeys() {
        return keys;
    }

    /**
     * Returns the second code of the first entry, in list order, whose code matches. For example,
     * 0x41 returns 0x04, and any unlisted code returns 0. Modifier keys are not searched.
     */
    public final int getMappedCode(int code) {
        for (KeyCode keyCode : keys) {
            if (keyCode.code == code) {
                return keyCode.altCode;
            }
        }
        return 0;
    }

    /**
     * Represents one table row. All its fields are public and mutable, so a change made through
     * the shared list is seen by every caller.
     */
    public static final class KeyCode {
        public int code;
        public String label;
        public int flags;
        public String name;
        public int altCode;

        public KeyCode(int code, String label, int flags, String name, int altCode) {
            this.code = code;
            this.label = label;
            this.flags = flags;
            this.name = name;
            this.altCode = altCode;
        }
    }
}
