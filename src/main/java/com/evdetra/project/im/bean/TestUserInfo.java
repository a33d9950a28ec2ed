/*
 * Pairs a staff id and type; toString quotes both, so new TestUserInfo("7", "1") prints
 * TestUserInfo{staff_id='7', staff_type='1'}.
 */
package com.evdetra.project.im.bean;

public class TestUserInfo {

    public TestUserInfo(String staff_id, String staff_type) {
        this.staff_id = staff_id;
        this.staff_type = staff_type;
    }

    public String staff_id;

    public String staff_type;

    @Override
    public String toString() {
        return "TestUserInfo{" + "staff_id='" + staff_id + '\'' + ", staff_type='" + staff_type + '\'' + '}';
    }
}
