/*
 * Starts a one-shot confetti animation over a ViewGroup, picking at random among ten bitmaps, each
 * scaled to a square of the confetti_size dimension. The three-argument entry point aims a burst
 * at the view's horizontal centre, 40% of the way down. The five-argument one chooses between a
 * burst from one point and a rain from a line just above the view. Each call decodes and scales
 * all bitmaps again and builds a new manager.
 */
package com.application.xeropan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import com.application.xeropan.R;

import com.github.jinatonic.confetti.ConfettoGenerator;
import com.github.jinatonic.confetti.confetto.BitmapConfetto;
import com.github.jinatonic.confetti.confetto.Confetto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ConfettiHelper {

    public static void initiateConfettiExplosion(ViewGroup rootView, Context context, ConfettiHelper.ConfettiEmissionType emissionType) {
        // Uses the view's current size. Example: 1080 by 1920 gives x 540 and y 768, while a view
        // not yet laid out gives 0 and 0.
        initiateConfettiExplosion(rootView, context,  rootView.getWidth() / 2, (int) (rootView.getHeight() * 0.4), emissionType);
    }

    public static void initiateConfettiExplosion(ViewGroup rootView, Context context, int x, int y, ConfettiEmissionType emissionType) {

        List<Bitmap> allPossibleConfetti = constructBitmapsForConfetti(context);
        // maxSpeed and minSpeed feed only the explosion's rotational acceleration, and ascent only
        // sets its initial confetto count.
        float maxSpeed = 80f;
        float minSpeed = 40f;
        int ascent = 60;

        com.github.jinatonic.confetti.ConfettiSource confettiSource = null;
        com.github.jinatonic.confetti.ConfettiManager confettiManager = null;

        final int numConfetti = allPossibleConfetti.size();
        // Each confetto takes one of the decoded bitmaps at random; numConfetti is the list size,
        // 10 here.
        ConfettoGenerator confettoGenerator = new ConfettoGenerator() {
            @Override
            public Confetto generateConfetto(Random random) {
                Bitmap nextBitmap = allPossibleConfetti.get(random.nextInt(numConfetti));
                Confetto confetto = new BitmapConfetto(nextBitmap);
                return confetto;
            }
        };

        int minVelocity = context.getResources().getDimensionPixelOffset(R.dimen.default_velocity_slow);
        int maxVelocity = context.getResources().getDimensionPixelOffset(R.dimen.default_velocity_normal);

        switch (emissionType) {
            case RAINING:
                // The source line spans the full view width, one confetti size above the top edge,
                // so pieces enter from off-screen.
                confettiSource = new com.github.jinatonic.confetti.ConfettiSource(0, -(int) context.getResources().getDimension(R.dimen.default_confetti_size), rootView.getWidth(), -(int) context.getResources().getDimension(R.dimen.default_confetti_size));
                confettiManager = new com.github.jinatonic.confetti.ConfettiManager(context, confettoGenerator, confettiSource, rootView);
                // Pieces fall straight down on average, with slow-velocity spread sideways and a
                // normal downward speed varied by the slow value.
                confettiManager.setVelocityX(0F, minVelocity);
                confettiManager.setVelocityY(maxVelocity, minVelocity);
                confettiManager.setInitialRotation(180, 180);
                confettiManager.setRotationalAcceleration(360F, 180F);
                confettiManager.setTargetRotationalVelocity(360F);
                // 30 pieces appear at once, and then emission goes on at a rate of 10 for 1.5
                // seconds.
                confettiManager.setNumInitialCount(30);

                confettiManager.setEmissionDuration(1500L);

                confettiManager.setEmissionRate(10F);

                break;
            case EXPLOSION:
                confettoGenerator.generateConfetto(new Random());
                confettiSource = new com.github.jinatonic.confetti.ConfettiSource(x, y);
                confettiManager = new com.github.jinatonic.confetti.ConfettiManager(context, confettoGenerator, confettiSource, rootView);
                confettiManager.setVelocityX(0F, maxVelocity);
                confettiManager.setVelocityY(0F, maxVelocity);
                confettiManager.setRotationalAcceleration(maxSpeed, minSpeed);
                // A single burst of 60 pieces: zero emission duration and zero rate mean nothing
                // follows it.
                confettiManager.setNumInitialCount(ascent);
                confettiManager.setEmissionDuration(0L);
                confettiManager.setEmissionRate(0F);
                break;
        }

        // Both enum values set confettiManager, so it is non-null here; a null emissionType throws
        // at the switch before this point.
        confettiManager.animate();
    }

    private static List<Bitmap> constructBitmapsForConfetti(Context context) {
        List<Bitmap> bitmaps = new ArrayList<>();

        Integer[] confettiResIdArray =
                {R.drawable.confetti_01,
                        R.drawable.confetti_02,
                        R.drawable.confetti_03,
                        R.drawable.confetti_04,
                        R.drawable.confetti_05,
                        R.drawable.confetti_06,
                        R.drawable.confetti_07,
                        R.drawable.confetti_08,
                        R.drawable.confetti_09,
                        R.drawable.confetti_10};

        // Each resource is decoded at full size and then scaled, with filtering, to a
        // confetti_size square.
        for (int confettiResId : Arrays.asList(confettiResIdArray)) {
            bitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),confettiResId),
                    (int)context.getResources().getDimension(R.dimen.confetti_size),
                    (int)context.getResources().getDimension(R.dimen.confetti_size), true));
        }
        return bitmaps;
    }

    public enum ConfettiEmissionType {
        EXPLOSION, RAINING;
    }
}
