/*
 * Plain bean for an applicant's name, phone, city and company. Every field is null until its
 * setter is called, and nothing is validated or trimmed.
 */
package cn.midelor.enterprise.bussiness.model;

/**
 * 代理商联系申请信息
 */
public class ApplyInfo {
    private String name;

    private String phone;

    private String city;

    private String company;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }
}
