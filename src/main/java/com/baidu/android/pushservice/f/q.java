/*
 * Runnable that calls p.access$5400 with the force flag and then clears b.c_3, but only when the
 * check on b.a_4 passes. Otherwise it may log that the network is unreachable.
 */
package com.baidu.android.pushservice.f;

import com.baidu.android.pushservice.a_2;

class q implements Runnable {
    final p b;
    final boolean a_4;

    q(p sender, boolean force) {
        this.b = sender;
        this.a_4 = force;
    }

    @Override
    public void run() {
        if (!com.baidu.frontia.base.b.a.b(b.a_4)) {
            if (a_2.a(b.a_4)) {
                com.baidu.frontia.base.a.a.a.d("Statistics-BaseSender", "Network is not reachable!");
            }
        } else {
            p.access$5400(b, a_4);
            b.c_3 = false;
        }
    }
}
