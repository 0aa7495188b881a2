/*
 * Estimates a systolic and diastolic blood pressure pair from two heart-rate figures. The starting
 * values come from the logged-in user's stored pressure or, when those are missing, from an age
 * and sex table. getBloods reads the user held in Constants.loginBean and falls back to getblood,
 * which calls getAgeByBirth to parse the birthday. It then shifts the baseline by the heart-rate
 * difference and adds a random offset from getRandom. Both lists returned hold two elements,
 * systolic first and diastolic second.
 */
package com.ellatec.bluetooth2;

import com.bangqu.utils.StringUtil;
import com.ellatec.util.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class ReportDataUtil {

    /**
     * 获取血压值
     *
     * @param delEcg 最低心率
     * @param ecg    平均心率
     * @return 收缩压与舒张压
     */
    public static List<Integer> getBloods(Integer delEcg, Integer ecg) {
        // These defaults apply when the user has neither stored pressure nor a birthday; stored
        // values are read with Integer.parseInt, which throws NumberFormatException on non-numeric
        // text.
        int up =120;
        int down = 80;
        List<Integer> bloods=new ArrayList<>();

        // A stored value always wins, and the table fills only the missing ones and only when a
        // birthday exists. When only the diastolic is stored, the systolic stays at 120 and the
        // table is never consulted.
        if (!StringUtil.isBlank(Constants.loginBean.getUser().getUpBlood())) {
            up = Integer.parseInt(Constants.loginBean.getUser().getUpBlood());
            if (!StringUtil.isBlank(Constants.loginBean.getUser().getDownBlood())) {
                down = Integer.parseInt(Constants.loginBean.getUser().getDownBlood());
            } else {
                if (!StringUtil.isBlank(Constants.loginBean.getUser().getBirthday())) {
                    down = getblood(Constants.loginBean.getUser().getBirthday(), Constants.loginBean.getUser().isMale()).get(1);
                }
            }
        } else {
            if (!StringUtil.isBlank(Constants.loginBean.getUser().getDownBlood())) {
                down = Integer.parseInt(Constants.loginBean.getUser().getDownBlood());
            } else {
                if (!StringUtil.isBlank(Constants.loginBean.getUser().getBirthday())) {
                    up = getblood(Constants.loginBean.getUser().getBirthday(), Constants.loginBean.getUser().isMale()).get(0);
                    down = getblood(Constants.loginBean.getUser().getBirthday(), Constants.loginBean.getUser().isMale()).get(1);
                }
            }
        }
        
        // Pulse pressure is taken from the baseline before down is shifted, so the original gap is
        // kept and then widened for fast heart rates.
        int pulsePressure = up - down;

        // Capping the lowest rate at 80 means a higher lowest rate cannot make the shift smaller
        // than ecg minus 80.
        if (delEcg>80){
            delEcg=80;
        }

        // Example: with a baseline of 120/80, pulse pressure is 40; with delEcg 60 and ecg 75,
        // down becomes (int)(80 + 15 * 0.8) = 92, and since ecg is under 100, up is 92 + 40 plus a
        // random value, so 127 to 137.
        down = (int) (down + (ecg - delEcg) * 0.8);
        // Bands: a rate below 100 adds nothing, 100 to 119 adds 10, and 120 or more adds 20, each
        // with a random -5 to 5 on top.
        if (ecg < 100) {
            up = down + pulsePressure +getRandom(-5,5);
        } else if (100 <= ecg && ecg < 120) {
            up = down + pulsePressure + 10 +getRandom(-5,5);
        } else {
            up = down + pulsePressure + 20 +getRandom(-5,5);
        }
        bloods.add(up);
        bloods.add(down);
        return bloods;
    }

    /**
     * 功能：取得区间之内的伪随机数
     *
     * @param start 区间起始数
     * @param end   区间结束数
     * @return 区间之内的伪随机数
     */
    public static int getRandom(int start, int end) {
        // Both ends are inclusive: for (-5, 5), nextInt(11) yields 0 to 10, which shifts to -5 to
        // 5; end below start gives a non-positive bound, and nextInt throws
        // IllegalArgumentException.
        Random random = new Random();
        return random.nextInt(end - start + 1) + start;
    }

    /**
     * 根据用户生日计算年龄
     */
    private static int getAgeByBirth(String birth) {

        // Stays 0 when parsing fails, because the exception is thrown before age is assigned and
        // is then caught.
        int age = 0;
        try {
            // The birthday must match this full pattern, including the time part; a date-only
            // string fails to parse and yields age 0.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date birthDay = format.parse(birth);
            Calendar cal = Calendar.getInstance();

            /**
             * 如果传入的时间，在当前时间的后面，返回0岁
             */
            cal.setTime(new Date());
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(birthDay);
            if (cal2.after(cal)) {
                return 0;
            } else {

                int yearNow = cal.get(Calendar.YEAR);

                int yearBirth = cal2.get(Calendar.YEAR);

                // These fields hold day-of-year positions, for today and for the birthday, and
                // they adjust the whole-year difference below.
                int dayOfMonthNow = cal.get(Calendar.DAY_OF_YEAR);

                int dayOfMonthBirth = cal2.get(Calendar.DAY_OF_YEAR);
                age = yearNow - yearBirth;

                if (dayOfMonthNow > dayOfMonthBirth) {
                    age++;
                }
            }
        } catch (Exception e) { // 异常后返回当前已算出的年龄
            e.printStackTrace();
        }
        return age;
    }

    /**
     * Looks up a baseline systolic/diastolic pair by age band and sex, returned as [systolic,
     * diastolic]. An age of 0 from an unparseable birthday falls into the under-16 row.
     */
    private static List<Integer> getblood(String birth, boolean man) {
        List<Integer> list = new ArrayList<>();

        int up = 0;
        int down = 0;


        int age = getAgeByBirth(birth);

        if (age < 16) {
            if (man) {
                up = 115;
                down = 73;
            } else {
                up = 110;
                down = 70;
            }

        } else if (16 <= age && age <= 25) {
            if (man) {
                up = 115;
                down = 73;
            } else {
                up = 110;
                down = 71;
            }

        } else if (26 <= age && age <= 30) {
            if (man) {
                up = 115;
                down = 75;
            } else {
                up = 112;
                down = 73;
            }
        } else if (31 <= age && age <= 35) {
            if (man) {
                up = 117;
                down = 76;
            } else {
                up = 114;
                down = 74;
            }
        } else if (36 <= age && age <= 40) {
            if (man) {
                up = 120;
                down = 80;
            } else {
                up = 116;
                down = 77;
            }
        } else if (41 <= age && age <= 45) {

            if (man) {
                up = 124;
                down = 81;
            } else {
                up = 122;
                down = 78;
            }
        } else if (46 <= age && age <= 50) {
            if (man) {
                up = 128;
                down = 82;
            } else {
                up = 128;
                down = 79;
            }
        } else if (51 <= age && age <= 55) {
            if (man) {
                up = 134;
                down = 84;
            } else {
                up = 134;
                down = 80;
            }
        } else if (56 <= age && age <= 60) {
            if (man) {
                up = 137;
                down = 84;
            } else {
                up = 139;
                down = 82;
            }
        } else if (61 <= age && age <= 65) {
            if (man) {
                up = 148;
                down = 86;
            } else {
                up = 145;
                down = 83;
            }
        } else {
            if (man) {
                up = 148;
                down = 86;
            } else {
                up = 145;
                down = 83;
            }
        }
        list.add(up);
        list.add(down);
        return list;
    }


}
