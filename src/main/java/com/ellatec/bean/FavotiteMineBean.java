/*
 * Holds a list of favorites, each wrapping one plan.
 */
package com.ellatec.bean;

import java.io.Serializable;
import java.util.List;

public class FavotiteMineBean extends PublicBean {
    private List<FavoritesBean> favorites;

    public List<FavoritesBean> getFavorites() { return favorites; }
    public void setFavorites(List<FavoritesBean> favorites) { this.favorites = favorites; }

    public static class FavoritesBean implements Serializable {
        private PlanBean plan;

        public PlanBean getPlan() { return plan; }
        public void setPlan(PlanBean plan) { this.plan = plan; }

        /**
         * Declares no members; every field comes from PlanSeachBean.PlansBean, so it can stand
         * wherever that type is expected.
         */
        public static class PlanBean extends PlanSeachBean.PlansBean {}
    }
}
