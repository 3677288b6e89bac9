/*
 * A serializable candidate record whose toString yields its JSON, so a list of recipients can be
 * cached as text and read back with JSON.parseArray, as AbstractSendMessage.send does. The
 * no-argument constructor and the setters let fastjson rebuild an instance from that text.
 */
package kd.tsc.tsirm.business.domain.stdrsm.sendmessage.pojo;

import java.io.Serializable;

import com.alibaba.fastjson.JSON;

/**
 * 收件人: a candidate a message goes to. Its text is its JSON, so a list of them reads back as a JSON array.
 */
public class Recipient implements Serializable {

    private static final long serialVersionUID = 1L;

    private String photo;
    private String name;
    /**
     * The standard resume id, by which recipients are matched, held back and marked as recently
     * sent.
     */
    private Long id;
    private String phone;
    private String email;

    public Recipient() {
    }

    public Recipient(String photo, String name, Long id, String phone, String email) {
        this.photo = photo;
        this.name = name;
        this.id = id;
        this.phone = phone;
        this.email = email;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        // fastjson serializes through the getters, so every property with a getter appears in the
        // text.
        return JSON.toJSONString(this);
    }
}
