package cn.midelor.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the POS bank-card reader of the cashier device (there is no card reader where the
 * app runs here). A run or a test inserts a card with the static insert(cardNo); read() delivers
 * the inserted card (and takes it out) on the main looper, or, when none is in, waits a short while
 * for one and then reports onError("请插入银行卡").
 */
public class CardReader {
    /** 没有卡时等待插卡的时间（毫秒） **/
    private static final long WAIT_MILLIS = 3000;

    /** 已插入、还没读走的卡号 **/
    private static String insertedCard;

    /**
     * 读卡结果，在主线程回调
     */
    public interface Callback {
        void onCard(String cardNo);

        void onError(String msg);
    }

    /**
     * 设备输入：插入一张银行卡
     */
    public static synchronized void insert(String cardNo) {
        insertedCard = cardNo;
    }

    private static synchronized String takeCard() {
        String card = insertedCard;
        insertedCard = null;
        return card;
    }

    /**
     * 读卡
     */
    public void read(Context context, final Callback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        final String card = takeCard();
        if (card != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCard(card);
                }
            });
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String later = takeCard();
                if (later != null) {
                    callback.onCard(later);
                } else {
                    callback.onError("请插入银行卡");
                }
            }
        }, WAIT_MILLIS);
    }
}
