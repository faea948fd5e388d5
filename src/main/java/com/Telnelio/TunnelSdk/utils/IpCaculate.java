package com.Telnelio.TunnelSdk.utils;

import java.net.InetAddress;

public class IpCaculate {

    public static String getEndIp(String cidr){
        StringBuffer ip = new StringBuffer();
        String startIp = getStartIp(cidr, "1");
        if(null == cidr)
        {
            return null;
        }
        String[] strs = cidr.split("/");
        String hostStr = strs[1];
        int[] startIpPlus = new int[4];
        try
        {
            //根据子网掩码位数计算出要加上的最大主机数
            int maxIP = 1 << (32 - Integer.parseInt(hostStr));
            for(int i = 0; i < 4; i++)
            {
                startIpPlus[i] = Integer.parseInt(startIp.split("\\.")[i]);

                if(3 == i)
                {
                    // Undoes the +1 that getStartIp adds in model "1", returning to the network
                    // address.
                    startIpPlus[i] = startIpPlus[i] - 1;
                    break;
                }
            }

            startIpPlus[3] =  startIpPlus[3] + (maxIP - 1);
        }
        catch(NumberFormatException e)
        {
            System.out.println(e.getMessage());
        }

        if(startIpPlus[3] > 255)
        {
            int mul = startIpPlus[3] / 256;
            startIpPlus[3] = startIpPlus[3] % 256;
            startIpPlus[2] = startIpPlus[2] + mul;
        }

        if(startIpPlus[2] > 255)
        {
            int mul = startIpPlus[2] / 256;
            startIpPlus[2] = startIpPlus[2] % 256;
            startIpPlus[1] = startIpPlus[1] + mul;

            // Carries into octet 0 only happen inside the octet-2 carry, and octet 0 itself is
            // never bounded.
            if(startIpPlus[1] > 255){

            	int mul2 = startIpPlus[1] / 256;
            	startIpPlus[1] = startIpPlus[1] % 256;
            	startIpPlus[0] = startIpPlus[0] + mul2;
            }
        }

        for(int i = 0; i < 4; i++)
        {
            if(3 == i)
            {
                // Lowering the last octet by one leaves the top address of the block out of the
                // result.
                startIpPlus[i] = startIpPlus[i] - 1;
            }

            if("" == ip.toString() || 0 == ip.length())
            {
                ip.append(startIpPlus[i]);
                // Only the first octet is written without a leading dot.
                continue;
            }

            ip.append("." + startIpPlus[i]);
        }
        return ip.toString();
    }
    //根据CIDR的算法，根据子网掩码的位数，转换掩码的二进制，获取对应位数的子网掩码（即入参的位数）
    public static String getNetMask(String bitmask) {
        StringBuilder sbf;
        int inetmask;
        sbf = new StringBuilder();
        try {
            inetmask = Integer.parseInt(bitmask);
        } catch (NumberFormatException e) {
            System.out.println(e.getMessage());
            return null;
        }
        if (inetmask > 32) return null;
        int fullBytes = inetmask / 8;
        int restBits = inetmask % 8;
        int[] maskBytes = new int[4];
        for (int i = 0; i < fullBytes; i++) {
            maskBytes[i] = 255;
        }
        for (int i = fullBytes; i < 4; i++) {
            maskBytes[i] = 0;
        }
        // With 32, restBits is 0 and this loop never runs, so maskBytes[4] is never touched.
        for (; restBits > 0; restBits--) {
            maskBytes[fullBytes] += 1 << (8 - restBits);
        }
        for (int i = 0; i < 4; i++) {
            if (i == 3) {
                sbf.append(maskBytes[i]);
            } else {
                sbf.append(maskBytes[i] + ".");
            }
        }
        return sbf.toString();
    }


    //根据子网地址和子网掩码，获取子网的起始ip地址
    public static String getStartIp(String cidr, String model)  {

        //加入判断防止null数据错误
        StringBuffer ip = new StringBuffer();
        if(null == cidr)
        {
            return null;
        }
        String[] strs = cidr.split("/");
        String ipAddress = strs[0];

        //得到子网掩码
        String  netMask = getNetMask(strs[1]);
        if(4 != ipAddress.split("\\.").length || netMask == null)
        {
            return null;
        }


        int[] ipInt = new int[4];
        int[] inetInt = new int[4];

        for(int i = 0; i < 4; i++)
        {
            try
            {
                ipInt[i] = Integer.parseInt(ipAddress.split("\\.")[i]);
                inetInt[i]= Integer.parseInt(netMask.split("\\.")[i]);
                if(ipInt[i] > 255 || ipInt[i] < 0 || inetInt[i] > 255 || inetInt[i] < 0)
                {
                    return null;
                }
                //公式为： 子网地址 & 子网掩码得到起始网段地址
                int startIp = ipInt[i] & inetInt[i];
                if(3 == i)
                {
                    if("0".equals(model)){
                    	ip.append(startIp);
                    }
                    if("1".equals(model)){
                    	ip.append(startIp+1);
                    }
                    continue;
                }
                ip.append(startIp + ".");
            }
            catch(NumberFormatException e)
            {
                System.out.println(e.getMessage());
            }
        }

        return ip.toString();
    }
    public static long  ipTolong(InetAddress ip) {
        byte[] octets = ip.getAddress();
        long result = 0;
        for (byte octet : octets) {
            result <<= 8;
            // The & 0xff stops bytes of 128 and above from sign-extending into negative values.
            result |= octet & 0xff;
        }
        return result;
    }
}
