/*
 * Works out the running JVM's major version once, at class load, from the java.version property
 * and stores it in javaVersion.
 */
package lanrania;

public final class JavaVersion {
    public static final int javaVersion;

    static {
        String jvmVersion = System.getProperty("java.version");
        // Parse major.minor.patch, where .patch may be excluded:
        int version = -1;
        try {
            // Splits on dots and underscores: "1.8.0_72" gives 1 and then 8, while "11.0.2" gives
            // 11 directly.
            String[] parts = jvmVersion.split("[._]");
            version = Integer.parseInt(parts[0]);
            if (version == 1 && parts.length > 1) {
                version = Integer.parseInt(parts[1]); // 1.6.0_51 or 1.8.0_72
            }
        } catch (NumberFormatException e) {
            version = -1;
        }

        // Parsing failed, so the leading run of digits is used instead: "9ea" yields 9, while an
        // empty run throws, which is ignored and leaves -1.
        if (version == -1) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < jvmVersion.length(); i++) {
                char c = jvmVersion.charAt(i);
                if (!Character.isDigit(c)) {
                    break;
                }
                // For example 9ea
                sb.append(c);
            }
            try {
                version = Integer.parseInt(sb.toString());
            } catch (NumberFormatException e) {
                // Ignore.
            }
        }

        // 再次无法识别的情况下，一律作为Java6处理
        if (version == -1) {
            // A version that still cannot be read falls back to 6.
            version = 6;
        }
        javaVersion = version;
    }

}
