package com.velberex.drink;

import static org.junit.Assert.assertTrue;

import com.velberex.drink.UI.FragmentTab;

import org.junit.Test;

public class SmokeTest extends AppTest {
    @Test
    public void homeOpens() {
        FragmentTab tab = start(FragmentTab.class, null);
        waitUntil(() -> texts(tab.getWindow().getDecorView()).contains("小艾"));
        signIn("alice", "123456");
        assertTrue(texts(tab.getWindow().getDecorView()).contains("首页"));
    }
}
