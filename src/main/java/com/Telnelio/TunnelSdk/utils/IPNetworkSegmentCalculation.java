/*
 * Derives, from an IPv4 address and a dotted mask, a network address, a per-octet upper value and
 * a prefix length. findMask prints all three and returns only the network address. findMask walks
 * the octets and passes each mask octet's binary string to maxNetSeg and subMaskNum. calculate is
 * their power-of-two helper.
 */
package com.Telnelio.TunnelSdk.utils;

// 根据子网掩码计算网段号，广播号
public class IPNetworkSegmentCalculation {

    // 计算2的n次幂
    private static int calculate(int n)
    {
        // Recursive power of two: calculate(3) is 2·2·2·1 = 8.
        if (n == 0) {
            return 1;
        } else {
            return calculate(n - 1) * 2;
        }
    }

    // 根据子网内的某个IP，和该子网的子网掩码计算出该子网的最小值以及最大值，以及子网掩码的位数
    public static String findMask(String ip, String subNetMask)
    {
        // 将需要计算的进行切分，比如192.168.0.0,切分为192、168、0、0

        String[] ipf = ip.split("[.]");
        // 子网掩码也要根据.切分
        String[] maskf = subNetMask.split("[.]");
        // 将最小值和最大值指定为字符串
        String minip = "";
        // Both strings collect a trailing dot after each octet; the last dot is cut off after the
        // loop.
        String maxip = "";
        // 这里是计算IP子网的位数，最简单的如,10.0.0.0/8，就是8
        int maskNum = 0;
        // 逐段计算
        for (int i = 0; i < maskf.length; i++)
        {
            // 将子网掩码转换成int类型
            int mask = Integer.valueOf(maskf[i]);
            // 将子网内的IP段转换成int类型
            int ipff = Integer.valueOf(ipf[i]);
            // 将子网掩码与IP端进行AND（与）计算得出网段号
            int ai = mask & ipff;
            // 子网掩码该段为255时，最小值和最大值的该段都等于IP的该段
            if (ipff == ai && mask == 255)
            {
                // With a 255 mask octet, ai always equals ipff for values 0–255, so this branch
                // copies the octet and adds 8 bits.
                minip += ipff + ".";
                maxip += ipff + ".";
                // 该段掩码占8位
                maskNum += 8;
            }
            else
            {
                // 最小值的该段为网段号
                minip += ai + ".";
                // 最大值的该段由掩码和网段号计算
                maxip += maxNetSeg(Integer.toBinaryString(mask), ai) + ".";
                // 累加该段掩码的位数
                maskNum += subMaskNum(Integer.toBinaryString(mask));
            }
        }
        // 最小值，去掉末尾的点
        String minin = minip.substring(0, minip.length() - 1);
        // 最大值，去掉末尾的点
        String maxin = maxip.substring(0, maxip.length() - 1);
        System.out.println("minip " + minin);
        System.out.println("maxip " + maxin);
        System.out.println("mask " + maskNum);
        // 注意这里只返回了最小值
        return minin;
    }

    // 根据掩码该段的二进制串和网段号，输出该段的最大值
    private static Integer maxNetSeg(String mask, int ai)
    {
        // 反转二进制串，第一个1的位置即末尾0的个数
        StringBuffer loop = new StringBuffer(mask).reverse();
        // 没有1时返回255
        if (loop.indexOf("1") != -1)
        {
            // 网段号加上2的(末尾0的个数)次幂
            return ai + calculate(loop.indexOf("1"));
        } else
        {
            // A mask octet of 0 has binary "0" with no 1, so the upper value is 255.
            return 255;
        }
    }

    // 计算子网掩码的网段位数
    private static Integer subMaskNum(String mask)
    {
        // 此处目的就是通过二进制的子网掩码，计算此段子网掩码的网段位数，即计算1的数量
        if (mask.lastIndexOf("1") != -1)
        {
            // Counts the bits up to and including the last 1, so "11111000" gives 5 and "0" gives
            // 0.
            return mask.lastIndexOf("1") + 1;
        } else
        {
            return 0;
        }
    }
}
