/*
 * Holds the array of TransferObject items carried by a clipboard transfer, built either from
 * ready-made TransferObjects or by wrapping arbitrary objects.
 */
package com.landarel.client.transfer;

import java.util.ArrayList;
import java.util.List;

public class TransferData {
    public TransferData() {
    }

    public TransferData(TransferObject[] toObjs) {
        this.transferObjects = toObjs;
    }

    /**
     * Wraps each element in a new TransferObject, keeping their order; an empty array gives an
     * empty result, and a null array throws NullPointerException.
     */
    public TransferData(Object[] objects) {

        List list = new ArrayList();
        for (int i = 0; i < objects.length; i++) {
            list.add(new TransferObject(objects[i]));
        }
        this.transferObjects = (TransferObject[]) list.toArray(new TransferObject[list.size()]);
    }

    public TransferObject[] getTransferObjects() {
        return transferObjects;
    }

    public void setTransferObjects(TransferObject[] transferObjects) {
        this.transferObjects = transferObjects;
    }

    private TransferObject[] transferObjects;
}
