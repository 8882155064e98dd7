/*
 * Turns encoded data back into strings. xorChars XORs a range of shorts with a single key. decode
 * parses a hex string into bytes and XORs them with a repeating key string.
 */
package lanrania;

import java.io.ByteArrayOutputStream;

public class StringDecoder {
    public static int offset = -75;

    public static String xorChars(short[] encrypted, int offset, int len, int key) {
        char[] decoded = new char[len];
        for (int i = 0; i < len; i++) {
            // Example: offset 2 and len 3 read encrypted[2] to encrypted[4], each XORed with key
            // into one char.
            decoded[i] = (char) (encrypted[offset + i] ^ key); // 每个字符使用相同密钥异或解密
        }
        return new String(decoded);
    }

    public static int computeKey() {
        return 0x1abe1a ^ IntLookup.lookup("\u06e5\u06e5\u06e4");
    }

    public static String decode(String hex) {
        String hexChars = "";
        String rand = "";
        for (int c = 0; c < 15; c++) {
            hexChars += Integer.toHexString(c);
            rand += (((int) (Math.random() * 10)) ^ c);
        }
        while (hexChars.length() > 0) {
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(hex.length() / 2);
        // 将hex字符串转换成字节数组
        for (int c = 0; c < hex.length(); c += 2) {
            // Each pair of hex characters becomes one byte: the first character's index in
            // hexChars gives the high nibble and the second's the low nibble, so an odd-length
            // input fails on its last pair.
            int n = (hexChars.indexOf(hex.charAt(c)) << 4) | hexChars.indexOf(hex.charAt(c + 1));
            baos.write(n);
        }
        // 对转换后的字节数组进行解密
        byte[] bytes = baos.toByteArray();
        int len = bytes.length;
        // 获取密钥字符串长度
        int rl = rand.length();
        for (int i = 0; i < len; ++i) {
            // The key string repeats: byte i uses key character i modulo its length.
            bytes[i] ^= rand.charAt(i % rl);
        }
        return new String(bytes);
    }
}
