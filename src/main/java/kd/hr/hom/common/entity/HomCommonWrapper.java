/*
 * Wraps one row under validation so checks can add error and warning messages and later read them
 * back in the order they were added. getErrorMsgNum tells a caller whether any error was recorded.
 * The queues are returned directly, so callers can also drain or change them.
 */
package kd.hr.hom.common.entity;

import java.util.LinkedList;
import java.util.Queue;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A row under validation: its data, its 0-based row index, and the error and warning messages added to it, in order.
 */
public class HomCommonWrapper {

    private final DynamicObject bizData;
    private final int rowIndex;
    private final Queue<String> errorMsgs = new LinkedList<>();
    private final Queue<String> warningMsgs = new LinkedList<>();

    public HomCommonWrapper(DynamicObject bizData) {
        // The one-argument form uses row index 0 and passes no validator or extra data.
        this(bizData, bizData, 0, null, null);
    }

    /**
     * originData, validator and extData are accepted but not stored; only bizData and rowIndex are
     * kept.
     */
    public HomCommonWrapper(DynamicObject bizData, DynamicObject originData, int rowIndex, Object validator,
            Object extData) {
        this.bizData = bizData;
        this.rowIndex = rowIndex;
    }

    public DynamicObject getBizData() {
        return bizData;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void addErrMsg(String errMsg) {
        errorMsgs.add(errMsg);
    }

    public void addWarningMsg(String warningMsg) {
        warningMsgs.add(warningMsg);
    }

    public int getErrorMsgNum() {
        return errorMsgs.size();
    }

    public Queue<String> getErrorMsgs() {
        return errorMsgs;
    }

    public Queue<String> getWarningMsgs() {
        return warningMsgs;
    }
}
