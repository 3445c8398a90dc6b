package com.meltevel.developer.myschool;

/**
 * The school's requests page for the picked child, shown as Attendance shows its page.
 */
public class Req extends Attendance {
    @Override
    String page() {
        return "req.php";
    }
}
