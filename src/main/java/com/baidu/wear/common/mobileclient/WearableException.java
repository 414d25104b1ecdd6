/*
 * Checked exception for failed wearable operations, made from a message or a cause.
 */
package com.baidu.wear.common.mobileclient;

public class WearableException extends Exception {
    private static final long serialVersionUID = 1L;

    public WearableException(){
        super();
    }

    public WearableException( String message ){
        super(message);
    }

    public WearableException( Throwable cause ){
        super( cause );
    }
}
