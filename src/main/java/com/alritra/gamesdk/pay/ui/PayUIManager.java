/*
 * Holds one process-wide INewPayUILogic slot; supportNewPayUI reports false until a logic is set,
 * and again after null is set.
 */
package com.alritra.gamesdk.pay.ui;

/**
 * Holds the pay screen a plug-in installed, if any.
 */
public class PayUIManager {
    private static final PayUIManager INS = new PayUIManager();
    private INewPayUILogic newPayUILogic;

    public static PayUIManager getInstance() {
        return INS;
    }

    public void setNewPayUILogic(INewPayUILogic logic) {
        newPayUILogic = logic;
    }

    public INewPayUILogic getNewPayUILogic() {
        return newPayUILogic;
    }

    public boolean supportNewPayUI() {
        return newPayUILogic != null;
    }
}
