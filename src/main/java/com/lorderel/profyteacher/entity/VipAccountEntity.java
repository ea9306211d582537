/*
 * Wraps one VipAccountDetail holding an id, a vip flag, a lastPrettyTime string and a firstPay
 * flag. The detail field starts null until setDetail is called, so callers must check it before
 * reading any member.
 */
package com.lorderel.profyteacher.entity;

/**
 * 会员信息
 */

public class VipAccountEntity extends Entity {
    private VipAccountDetail detail;

    public VipAccountDetail getDetail() {
        return detail;
    }

    public void setDetail(VipAccountDetail detail) {
        this.detail = detail;
    }

    /**
     * A non-static inner class, so each instance needs an enclosing VipAccountEntity and keeps a
     * reference to it. It does not extend Entity.
     */
    public class VipAccountDetail{
        private String id="";
        /**
         * Both flags default to false and both strings to empty, so an unset detail reads as not
         * vip and not first pay.
         */
        private boolean vip=false;
        private String lastPrettyTime="";
        private boolean firstPay=false;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public boolean isVip() {
            return vip;
        }

        public void setVip(boolean vip) {
            this.vip = vip;
        }

        public String getLastPrettyTime() {
            return lastPrettyTime;
        }

        public void setLastPrettyTime(String lastPrettyTime) {
            this.lastPrettyTime = lastPrettyTime;
        }

        public boolean isFirstPay() {
            return firstPay;
        }

        public void setFirstPay(boolean firstPay) {
            this.firstPay = firstPay;
        }
    }


}
