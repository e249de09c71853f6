/*
 * Maps the media type of a toy header to a constant: 1 for IMAGE and 3 for VIDEO. getType returns
 * UNKNOWN for any other value, such as 2.
 */
package com.ellania.toy.enumHome;

public enum  ToyHeaderType {
    UNKNOWN(-1),
    IMAGE(1),
    VIDEO(3);

    private int type;

    private ToyHeaderType(int type){
        this.type = type;
    }

    public static ToyHeaderType getType(int type){
        for(ToyHeaderType toyHeaderType : ToyHeaderType.values()){
            if(toyHeaderType.type == type){
                return toyHeaderType;
            }
        }
        return UNKNOWN;
    }
}
