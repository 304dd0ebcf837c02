package com.quateto.myhpcl;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class MainActivityTest extends AppTestCase {

    @Test
    public void firstStartShowsLoginForm() {
        MainActivity activity = launch(MainActivity.class, null);
        assertNotNull(activity.findViewById(R.id.etEmpno));
        assertNotNull(activity.findViewById(R.id.etPwd));
        assertNotNull(activity.findViewById(R.id.btnSubmit));
    }
}
