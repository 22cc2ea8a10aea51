package com.sybetro.loan.cash.g;

import java.security.MessageDigest;
import java.util.Random;

public class CryptoUtils {
    /**
     * Output is a prefix of 3 to 5 random letters from 'a' to 'y', then each character shifted by
     * 49 plus the range. After every range-th character, starting with the first, an extra random
     * letter is inserted. A final letter 'a'+range records the range, so a range of 4 ends in 'e'.
     * The output differs on every call.
     */
    public static final String obfuscate(String val) {
        Random random = new Random();
        int range = random.nextInt(3) + 3;
        String obfuscated = "";
        for (int i = 0; i < range; i++) {
            obfuscated += (char) (97 + random.nextInt(25));
        }

        for (int j=0; j<val.length(); j++) {
            if (j % range != 0) {
                obfuscated += (char)(49+val.charAt(j)+range);
            } else {
                obfuscated += (char)(49+val.charAt(j)+range);
                obfuscated += (char)(97+random.nextInt(25));
            }
        }
        obfuscated += (char)(97+range);

        return obfuscated;
    }



    /**
     * Returns 32 lowercase hex characters, or null if MD5 is unavailable. The input is encoded
     * with the platform default charset.
     */
    public static final String md5Hex(String val) {
        // Create a hex character array
        char chars[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            // Get a byte array of the phrase
            byte[] buffTemp = val.getBytes();
            // Create a hashed version of the phrase
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(buffTemp);

            // Get hashed bytes object
            byte[] md = messageDigest.digest();

            // Get the length of the hashed array and set the results
            //   array size to twice that length
            int len = md.length;
            char buff[] = new char[len * 2];

            // For each item in the hashed array
            for (int i = 0, j = 0; i < len; i++) {
                // Get the byte
                int digit = md[i];

                // Hex character for the high 4 bits
                buff[j++] = chars[digit >>> 4 & 0xf];

                // Hex character for the low 4 bits
                buff[j++] = chars[digit & 0xf];
            }

            // Set the final string value
            return new String(buff);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
