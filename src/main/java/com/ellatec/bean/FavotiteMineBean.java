package com.ellatec.bean;

import java.io.Serializable;
import java.util.List;

public class FavotiteMineBean implements Serializable {
    private String status, msg;
    private List<FavoritesBean> favorites;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public List<FavoritesBean> getFavorites() { return favorites; }
    public void setFavorites(List<FavoritesBean> favorites) { this.favorites = favorites; }

    public static class FavoritesBean implements Serializable {
        private PlanBean plan;

        public PlanBean getPlan() { return plan; }
        public void setPlan(PlanBean plan) { this.plan = plan; }

        public static class PlanBean implements Serializable {
            private String id, name, type, category, description, duration;
            private int total;
            private DoctorBean doctor;
            private List<PlanPrescriptionsBean> planPrescriptions;

            public String getId() { return id; }
            public void setId(String id) { this.id = id; }
            public String getName() { return name; }
            public void setName(String name) { this.name = name; }
            public String getType() { return type; }
            public void setType(String type) { this.type = type; }
            public String getCategory() { return category; }
            public void setCategory(String category) { this.category = category; }
            public String getDescription() { return description; }
            public void setDescription(String description) { this.description = description; }
            public String getDuration() { return duration; }
            public void setDuration(String duration) { this.duration = duration; }
            public int getTotal() { return total; }
            public void setTotal(int total) { this.total = total; }
            public DoctorBean getDoctor() { return doctor; }
            public void setDoctor(DoctorBean doctor) { this.doctor = doctor; }
            public List<PlanPrescriptionsBean> getPlanPrescriptions() { return planPrescriptions; }
            public void setPlanPrescriptions(List<PlanPrescriptionsBean> planPrescriptions) { this.planPrescriptions = planPrescriptions; }

            public static class DoctorBean implements Serializable {
                private String id, name;

                public String getId() { return id; }
                public void setId(String id) { this.id = id; }
                public String getName() { return name; }
                public void setName(String name) { this.name = name; }
            }

            public static class PlanPrescriptionsBean implements Serializable {
                private String id;
                private ScentBean scent;
                private boolean ifCes;
                private String description, remark;
                private int day, everyday;
                private String recipe, duration;
                private List<MusicsBean> musics;

                public String getId() { return id; }
                public void setId(String id) { this.id = id; }
                public ScentBean getScent() { return scent; }
                public void setScent(ScentBean scent) { this.scent = scent; }
                public boolean isIfCes() { return ifCes; }
                public void setIfCes(boolean ifCes) { this.ifCes = ifCes; }
                public String getDescription() { return description; }
                public void setDescription(String description) { this.description = description; }
                public String getRemark() { return remark; }
                public void setRemark(String remark) { this.remark = remark; }
                public int getDay() { return day; }
                public void setDay(int day) { this.day = day; }
                public int getEveryday() { return everyday; }
                public void setEveryday(int everyday) { this.everyday = everyday; }
                public String getRecipe() { return recipe; }
                public void setRecipe(String recipe) { this.recipe = recipe; }
                public String getDuration() { return duration; }
                public void setDuration(String duration) { this.duration = duration; }
                public List<MusicsBean> getMusics() { return musics; }
                public void setMusics(List<MusicsBean> musics) { this.musics = musics; }

                public static class ScentBean implements Serializable {
                    private String name;

                    public String getName() { return name; }
                    public void setName(String name) { this.name = name; }
                }

                public static class MusicsBean implements Serializable {
                    private int id;
                    private String name, duration, path;
                    private MusicTypeBean musicType;

                    public int getId() { return id; }
                    public void setId(int id) { this.id = id; }
                    public String getName() { return name; }
                    public void setName(String name) { this.name = name; }
                    public String getDuration() { return duration; }
                    public void setDuration(String duration) { this.duration = duration; }
                    public String getPath() { return path; }
                    public void setPath(String path) { this.path = path; }
                    public MusicTypeBean getMusicType() { return musicType; }
                    public void setMusicType(MusicTypeBean musicType) { this.musicType = musicType; }

                    public static class MusicTypeBean implements Serializable {
                        private String id, name;

                        public String getId() { return id; }
                        public void setId(String id) { this.id = id; }
                        public String getName() { return name; }
                        public void setName(String name) { this.name = name; }
                    }
                }
            }
        }
    }
}
