/*
 * Compares version strings part by part; compare reports true only when compareCore returns a
 * negative value for the source against the destination.
 */
package com.zenronix.mp.framework.utils.version;

/**
 * 版本比较工具类（x.y.z）
 */
public final class VersionUtils
{
    /**
     * 比较srcVersion版本是否小于destVersion版本
     *
     * @param srcVersion
     * @param destVersion
     * @return true --> srcVersion小于destVersion
     */
    public static boolean compare(final String srcVersion, final String destVersion)
    {
        // Only the sign counts: "1.2" against "1.10" compares 2 with 10, gets -8, and returns
        // true.
        return compareCore(srcVersion, destVersion) < 0 ;
    }

    /**
     * 比较srcVersion版本是否小于destVersion版本,返回比较结果
     *
     * @param srcVersion
     * @param destVersion
     * @return ? > 0 --> srcVersion大于destVersion
     *         ? = 0 --> srcVersion等于destVersion
     *         ? < 0 --> srcVersion小于destVersion
     */
    private static int compareCore(final String srcVersion, final String destVersion)
    {
        int result = 0 ;
        // Null ranks below any non-null version; two nulls are equal.
        if((null == srcVersion) && (null == destVersion))
        {
            return result ;
        }
        if(null == srcVersion)
        {
            return -1 ;
        }
        if(null == destVersion)
        {
            return 1 ;
        }
        // Runs of characters other than letters and digits split the parts, so "1.2-b3" gives 1, 2
        // and b3.
        final String[] srcParts = srcVersion.split("[^a-zA-Z0-9]+") ;
        final String[] destParts = destVersion.split("[^a-zA-Z0-9]+") ;
        final int max = Math.min(srcParts.length, destParts.length) ;
        for(int index = 0; index <= max; index++)
        {
            // Equal lengths keep the zero from the last equal part; a shorter source loses, so
            // "1.2" is below "1.2.1".
            if(index == srcParts.length)
            {
                if(index != destParts.length)
                {
                    result = -1 ;
                }
                break ;
            }

            if(index == destParts.length)
            {
                result = 1 ;
                break ;
            }

            // Non-numeric or oversized parts become Integer.MAX_VALUE, ranking above any numeric
            // part.
            int srcNum = Integer.MAX_VALUE ;
            try
            {
                srcNum = Integer.parseInt(srcParts[index]) ;
            }
            catch(Exception e)
            {
                // nothing to do...
            }
            int destNum = Integer.MAX_VALUE ;
            try
            {
                destNum = Integer.parseInt(destParts[index]) ;
            }
            catch(Exception e)
            {
                // nothing to do...
            }
            if(srcNum != destNum)
            {
                result = srcNum - destNum ;
                break ;
            }

            // Equal numbers or two non-numeric parts fall back to String.compareTo, so "01" sorts
            // below "1".
            result = srcParts[index].compareTo(destParts[index]) ;
            if(result != 0)
            {
                break ;
            }
        }

        return result ;
    }
}
