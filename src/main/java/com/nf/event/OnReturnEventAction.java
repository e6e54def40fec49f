/*
 * getData calls returnEventAction; returning null lets the next answering listener reply.
 */
package com.nf.event;

/**
 * A subscriber that can also answer EventMgr.getData.
 */
public interface OnReturnEventAction extends OnEventAction {
    Object returnEventAction(NFEvent event);
}
