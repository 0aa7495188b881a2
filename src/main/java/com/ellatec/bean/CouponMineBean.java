/*
 * Holds the user's coupons plus a total count; each coupon records its money and requirement
 * amounts, its state, its end time, and the doctor and hospital it is tied to.
 */
package com.ellatec.bean;

import java.io.Serializable;
import java.util.List;

public class CouponMineBean extends PublicBean {
    /**
     * total is kept apart from coupons, so nothing here ties it to coupons.size().
     */
    private int total;
    private List<CouponsBean> coupons;

    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
    public List<CouponsBean> getCoupons() { return coupons; }
    public void setCoupons(List<CouponsBean> coupons) { this.coupons = coupons; }

    public static class CouponsBean implements Serializable {
        private String id;
        /**
         * These are whole numbers with no fraction, and each of the three reads 0 when unset.
         */
        private int money, requirement, state;
        private String endTime;
        private DoctorSearchBean.DoctorsBean doctor;
        /**
         * A hospital is kept on the coupon itself, beside the doctor's own hospital field, so the
         * two may differ.
         */
        private DoctorSearchBean.DoctorsBean.HospitalBean hospital;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public int getMoney() { return money; }
        public void setMoney(int money) { this.money = money; }
        public int getRequirement() { return requirement; }
        public void setRequirement(int requirement) { this.requirement = requirement; }
        public int getState() { return state; }
        public void setState(int state) { this.state = state; }
        public String getEndTime() { return endTime; }
        public void setEndTime(String endTime) { this.endTime = endTime; }
        public DoctorSearchBean.DoctorsBean getDoctor() { return doctor; }
        public void setDoctor(DoctorSearchBean.DoctorsBean doctor) { this.doctor = doctor; }
        public DoctorSearchBean.DoctorsBean.HospitalBean getHospital() { return hospital; }
        public void setHospital(DoctorSearchBean.DoctorsBean.HospitalBean hospital) { this.hospital = hospital; }
    }
}
