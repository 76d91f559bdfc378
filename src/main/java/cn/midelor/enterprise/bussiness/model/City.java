/*
 * Row of the city table: a province, a city name, a number code and three pinyin search keys.
 * Getters exist only for city, number and firstPY; the other fields can only be set.
 */
package cn.midelor.enterprise.bussiness.model;

/**
 * 城市（city.db 的 city 表中的一行），也用作流水页的下拉选项
 */
public class City {
    private String province;

    private String city;

    private String number;

    /** 拼音首字母 **/
    private String firstPY;

    /** 全拼 **/
    private String allPY;

    /** 各字拼音首字母 **/
    private String allFirstPY;

    /**
     * Public no-argument constructor, so a row is built empty and filled field by field through
     * the setters.
     */
    public City() {
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getFirstPY() {
        return firstPY;
    }

    public void setFirstPY(String firstPY) {
        this.firstPY = firstPY;
    }

    public void setAllPY(String allPY) {
        this.allPY = allPY;
    }

    public void setAllFirstPY(String allFirstPY) {
        this.allFirstPY = allFirstPY;
    }
}
