package com.meltevel.developer.myschool;

/**
 * The school's exam results page for the picked child, shown as Attendance shows its page.
 */
public class Result extends Attendance {
    @Override
    String page() {
        return "result.php";
    }
}
