package com.meltevel.developer.myschool;

/**
 * The school's calendar page for the picked child, shown as Attendance shows its page.
 */
public class Calendar extends Attendance {
    @Override
    String page() {
        // Only the file name differs from Attendance. The address becomes that base plus
        // "calendar.php?pid=...&type=...&sid=1".
        return "calendar.php";
    }
}
