/*
 * Shows one product. It takes the category label from the static catogory field, reads the product
 * id from the default shared preferences, asks the server for that product's detail and fills the
 * image, title, prices and description from the first item of the answer. The callback reaches
 * setProduct only when the answer holds at least one item.
 */
package com.velberex.drink.UI;

import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberex.drink.R;
import com.velberex.drink.network.DrinkPicasso;
import com.velberex.drink.network.RestAppClient;
import com.velberex.drink.struct.ProductResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Detail of the product whose ar_id the caller stored as the int preference "key_index".
 */
public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Category name, set by the product list before the start. Cleared once read, because the
     * home screen starts this activity without setting it.
     */
    public static String catogory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_detail);
        findViewById(R.id.user_data_return_img).setOnClickListener(this);

        TextView catTv = (TextView) findViewById(R.id.product_cat);
        if (catogory == null) {
            // No category was handed over, so the label takes no space.
            catTv.setVisibility(View.GONE);
        } else {
            catTv.setText(catogory);
        }
        catogory = null;

        // A missing preference gives id 0, which is still sent to the server.
        int id = PreferenceManager.getDefaultSharedPreferences(this).getInt("key_index", 0);
        RestAppClient.sharedDefault(this).executeGetProductDetail(id, new Callback<ProductResponse>() {
            @Override
            public void success(ProductResponse productResponse, Response response) {
                // The detail arrives as a list, and only its first element is shown; an empty or
                // null list leaves the layout's defaults.
                if (productResponse.data != null && productResponse.data.size() > 0) {
                    setProduct(productResponse.data.get(0));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.w("drinkLog", "executeGetProductDetail Error " + error.getMessage());
            }
        });
    }

    private void setProduct(ProductResponse.ProductItem item) {
        // A thumbnail that fails to load shows user_default instead.
        DrinkPicasso.with(this).load(item.ar_thumb).error(R.drawable.user_default)
                .into((ImageView) findViewById(R.id.product_img));
        ((TextView) findViewById(R.id.product_title)).setText(item.ar_title);
        ((TextView) findViewById(R.id.product_price)).setText("￥ " + item.price);
        TextView oldPriceTv = (TextView) findViewById(R.id.product_item_price_old);
        // setFlags replaces the paint's flags, so these two become its only flags: the old price
        // is struck through and drawn anti-aliased.
        oldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // Example: a price1 of 99 shows "￥ 99" with a line through it.
        oldPriceTv.setText("￥ " + item.price1);
        ((TextView) findViewById(R.id.product_des)).setText(item.ar_listdec);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_data_return_img:
                super.onBackPressed();
                break;
        }
    }
}
