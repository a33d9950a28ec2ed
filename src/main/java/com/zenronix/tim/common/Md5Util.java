package com.zenronix.tim.common;

public class Md5Util {


    /**
     * 生产md5
     * @param string 需要生产md5的对象
     * @return       生产好的md5
     */
    public static String md5(String string) {

        // getBytes() uses the platform default charset, so non-ASCII input can hash differently
        // across machines. A null argument throws NullPointerException.
        return DigestUtils.md5DigestAsHex(string.getBytes());
    }
}
