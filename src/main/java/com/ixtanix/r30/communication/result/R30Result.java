/*
 * Ordered list of values taken from an R30 reply and read back by index as ints or byte arrays.
 * validate treats item 0 as a status code and throws R30Exception for any nonzero status.
 */
package com.ixtanix.r30.communication.result;

import com.ixtanix.nfc.HexUtil;
import com.ixtanix.r30.communication.R30Exception;

import java.util.ArrayList;
import java.util.List;

/**
 * 来自R30的结果类
 */
public class R30Result {
    private List<Object> list;
    public R30Result(){
        list = new ArrayList<>(3);
    }
    public void append(Object obj){
        list.add(obj);
    }
    public int getInt(int index){
        Object d = list.get(index);
        if(d instanceof byte[]){
           byte[] data = (byte[]) d;
           if(data.length==1){
                // One- and two-byte arrays are read as unsigned values, so a single 0xFF byte
                // gives 255 and not -1.
                return 0x00ff & data[0];
            }else if(data.length==2){
                return 0x0000ffff & HexUtil.toShort(data,0);
            }else if(data.length==4){
                return HexUtil.toInt(data,0);
            }
        }else if(d instanceof Integer){
            return (Integer) d;
        }
        // This is reached by byte arrays of other lengths and by items that are not Integer; the
        // cast then throws.
        return  (Integer)list.get(index);
    }
    public byte[] getData(int index){
        return (byte[])list.get(index);
    }

    public R30Result validate() throws R30Exception{
        if(list.size() > 0){
            // Item 0 must be an Integer; any other type makes this cast throw ClassCastException.
            int result = (int)list.get(0);
            if (result != 0) {
                 throw new R30Exception(result,this);
            }
        }
        return this;
    }
}
