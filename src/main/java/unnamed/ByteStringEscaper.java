/*
 * Turns a ByteSequence into a readable string one byte at a time: printable ASCII is copied as is,
 * and the remaining bytes become escapes.
 */
package unnamed;

public abstract class ByteStringEscaper {
    // 将字节序列转换为可读字符串：引号和反斜杠前加反斜杠，
    // 字节 7 到 13 输出为空，其余不可打印字节输出为三位八进制转义
    public static String escapeBytes(ByteSequence input) {
        // One char per byte is only the starting capacity; escapes take two or four chars, so the
        // builder grows as needed.
        StringBuilder sb = new StringBuilder(input.size());
        for (int i = 0; i < input.size(); i++) {
            final byte c = input.byteAt(i);
            switch (c) {
                case '\"':
                    sb.append("\\\"");
                    break;
                case '\'':
                    sb.append("\\\'");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\007':
                    sb.append("");
                    break;
                case '\b':
                    sb.append("");
                    break;
                case '\f':
                    sb.append("");
                    break;
                case '\n':
                    sb.append("");
                    break;
                case '\r':
                    sb.append("");
                    break;
                case '\t':
                    sb.append("");
                    break;
                case 0x0b:
                    sb.append("");
                    break;
                default:
                    if (c >= 0x20 && c <= 0x7e) {
                        sb.append((char) c);
                    } else {
                        sb.append('\\');
                        // The byte is sign-extended to int, so the masks keep only its low eight
                        // bits as three octal digits: 0x1F gives \037, and 0x80 (-128) gives \200.
                        sb.append((char) ('0' + ((c >>> 6) & 0x3)));
                        sb.append((char) ('0' + ((c >>> 3) & 0x7)));
                        sb.append((char) ('0' + (c & 0x7)));
                    }
                    break;
            }
        }
        return sb.toString();
    }
}
