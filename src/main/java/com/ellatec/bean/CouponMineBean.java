package com.ellatec.bean;

import java.io.Serializable;
import java.util.List;

public class CouponMineBean implements Serializable {
    private String status, msg;
    private int total;
    private List<CouponsBean> coupons;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
    public List<CouponsBean> getCoupons() { return coupons; }
    public void setCoupons(List<CouponsBean> coupons) { this.coupons = coupons; }

    public static class CouponsBean implements Serializable {
        private String id;
        private int money, requirement, state;
        private String endTime;
        private DoctorBean doctor;
        private HospitalBean hospital;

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
        public DoctorBean getDoctor() { return doctor; }
        public void setDoctor(DoctorBean doctor) { this.doctor = doctor; }
        public HospitalBean getHospital() { return hospital; }
        public void setHospital(HospitalBean hospital) { this.hospital = hospital; }

        public static class DoctorBean implements Serializable {
            private String name;

            public String getName() { return name; }
            public void setName(String name) { this.name = name; }
        }

        public static class HospitalBean implements Serializable {
            private String name;

            public String getName() { return name; }
            public void setName(String name) { this.name = name; }
        }
    }
}
