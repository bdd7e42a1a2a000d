/*
 * Resolves a full turn. update first moves the Vehicle until it stops and passes its final mode,
 * position and drift to Trail.reset. It then repeats rounds of trail and piece movement with
 * collision checks until nothing is moving. The Trail's hits mask and each Piece's touched mask make
 * any pair react once per round, and both are cleared after the round. Collision responses only
 * queue moves, which take effect at each piece's next update.
 */
package game;

import common.GameManager;
import common.GameUtil;

public final class Collisions {

    private GameManager engine = GameManager.getInstance();
    private Vehicle vehicle;
    private Trail trail;
    private Piece[] pieces;

    private int rounds;

    private boolean collided;

    /**
     * Scratch geometry shared by the collision helpers; it is meaningful only within a single
     * call.
     */
    private int hitX, hitY, hitW, hitH;
    private int otherX, otherY, otherW, otherH;
    private int pointX, pointY, halfW, halfH, quarterW, quarterH;

    // wiring
    final void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    final void setTrail(Trail trail) {
        this.trail = trail;
    }

    final void setPieces(Piece[] pieces) {
        this.pieces = pieces;
    }

    // simulation
    final void update() {

        // advance returns false once the ball reaches its end line, so the whole ball path is run
        // and recorded before the trail moves.
        while (vehicle.advance())
            ;

        startTrail();

        simulate();

    }

    private void startTrail() {

        // anchorY and aimY are vertical positions: the viewport bottom, and deckHeight above it.
        int anchorX = 0;
        int anchorY = engine.getViewport().getHeight();

        int aimX = 0;
        int aimY = engine.getViewport().getHeight() - GameUtil.deckHeight;

        int stepCount = vehicle.getCount();
        int driftSteps = vehicle.getDriftSteps();

        byte ballPower = vehicle.getPower();
        int ballSpin = vehicle.getSpin();

        int ballMode;

        // In mode 0, anchorX mirrors the ball's offset from centre, scaled by half deckBottomWidth over
        // half trackTopWidth. Example: offset 30, deckBottomWidth 40 and trackTopWidth 60 give dx = 30*20/30 =
        // 20, so anchorX = centre - 20.
        if ((ballMode = vehicle.getMode()) == 0) {

            int spinHalf = GameUtil.trackTopWidth >> 1;
            int offset = engine.getViewport().getCenterX() - vehicle.getX();
            int reachHalf = GameUtil.deckBottomWidth >> 1;

            int dx;

            // Negative offsets are scaled as magnitudes and the sign is restored, so left and
            // right give mirror results.
            if (offset < 0) {
                dx = (((offset * -1) * reachHalf) / spinHalf) * -1;
            } else {
                dx = (offset * reachHalf) / spinHalf;
            }

            anchorX = engine.getViewport().getCenterX() - dx;

            int biasHalf = GameUtil.laneTopWidth >> 1;
            // aimX uses the drawn target, baseX + drift, scaled by half deckTopWidth over half
            // laneTopWidth.
            int drawOffset = engine.getViewport().getCenterX() - vehicle.getDrawX();
            int biasReach = GameUtil.deckTopWidth >> 1;

            int dy;

            if (drawOffset < 0) {
                dy = (((drawOffset * -1) * biasReach) / biasHalf) * -1;
            } else {
                dy = (drawOffset * biasReach) / biasHalf;
            }

            aimX = engine.getViewport().getCenterX() - dy;

        } else if (ballMode == 1) {

            // Modes 1 and 2 put the anchor at the left or right viewport edge and leave aimX at 0.
            anchorX = 0;

        } else if (ballMode == 2) {

            anchorX = engine.getViewport().getWidth();

        }

        trail.reset(anchorX,
                anchorY,
                aimX,
                aimY,
                stepCount,
                driftSteps,
                ballPower,
                ballSpin,
                ballMode);

    }

    private void simulate() {

        boolean done = false;

        rounds = -1;

        // collisions
        do {

            rounds++;

            // swing runs once per round, before the substeps.
            if (trail.isAlive()) {
                trail.swing();
            }

            // Ten substeps per round. In substep i, the trail moves while power is at least i, and a
            // piece moves while its timer is at least i. A piece with timer 3 moves in substeps 0
            // to 3, four times, while one with timer 0 still moves once.
            for (int i = 0; i < 10; i++) {

                if (trail.isAlive() && trail.power >= i) {
                    trail.update();
                }

                for (int j = 0; j < 10; j++) {
                    // Pieces that are not ready take no part in moving or collisions.
                    if (pieces[j].isReady() && pieces[j].timer >= i) {
                        pieces[j].applyOffset();
                    }
                }

                // trail against pieces
                for (int j = 0; j < 10; j++) {

                    if (trail.isAlive() && pieces[j].isReady()) {

                        // collision
                        if (GameUtil.smallScreen) {
                            // Random draws are turned off around the response, and the previous
                            // setting is restored afterwards.
                            boolean randomFlag = GameManager.isRandomEnabled();
                            GameManager.setRandomEnabled(false);
                            collideWithTrail(pieces[j], j);
                            GameManager.setRandomEnabled(randomFlag);
                        } else {
                            collideWithTrail(pieces[j], j);
                        }

                    }

                }

                // piece collisions
                for (int j = 0; j < 10; j++) {

                    if (pieces[j].isReady()) {

                        // Each pair is tested once per substep with k above j, and touched bit k on
                        // piece j marks the pair as handled.
                        for (int k = j + 1; k < 10; k++) {
                            if (pieces[k].isReady()) {

                                // collision
                                if (GameUtil.smallScreen) {
                                    boolean randomFlag = GameManager.isRandomEnabled();
                                    GameManager.setRandomEnabled(false);
                                    collidePieces(pieces[j], pieces[k], k);
                                    GameManager.setRandomEnabled(randomFlag);
                                } else {
                                    collidePieces(pieces[j], pieces[k], k);
                                }

                            }

                        }

                    }

                }

            }

            int activeCount = 0;

            // trail
            if (trail.isAlive()) {

                activeCount++;

                // Clearing hits lets the trail strike the same pieces again next round.
                trail.hits = 0;

                trail.recordTrail();

            }

            // animate
            for (int i = 0; i < 10; i++) {

                if (pieces[i].isReady()) {

                    pieces[i].update();

                    // Only busy pieces keep rounds going: state not 0 and at least 2 timer ticks
                    // left.
                    if (pieces[i].isBusy()) {
                        activeCount++;
                    }

                    // clear piece contact flags
                    pieces[i].touched = 0;
                    // Recorded after update, so each round stores where the piece ended up.
                    pieces[i].recordPoint();

                }

            }

            // all done
            if (activeCount == 0) {
                // The loop ends only after a round in which the trail is dead and no ready piece
                // is busy.
                done = true;
            }

        } while (!done);

    }

    // helpers
    private static boolean overlaps(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {

        // Boxes are half-open, so touching edges do not overlap; a box at x 0 with width 10 and
        // one at x 10 do not collide.
        if (ay < by + bh && ay + ah > by && ax < bx + bw && ax + aw > bx) {
            return (true);
        }

        return (false);

    }

    private void collideWithTrail(Piece collider, int index) {

        // already touched
        if (((trail.hits >> index) & 1) == 1) {
            return;
        }

        // vars	   
        Frame frame1 = collider.getFrame();

        byte boxes = frame1.boxCount;

        collided = false;

        // The trail's box is centred on its x,y with 4 pixels trimmed from the top.
        hitW = trail.width;
        hitH = trail.height - 4;

        hitX = trail.x - (trail.width >> 1);
        hitY = trail.y - (trail.height >> 1) + 4;

        // test
        for (int i = 0; i < boxes; i++) {

            otherX = collider.x + frame1.boxX[i];
            otherY = collider.y + frame1.boxY[i];
            otherW = frame1.boxWidth[i];
            otherH = frame1.boxHeight[i];

            // One overlapping box of the frame is enough to count as a hit.
            if (overlaps(hitX, hitY, hitW, hitH, otherX, otherY, otherW, otherH)) {
                collided = true;
                break;
            }

        }

        if (!collided) {
            return;
        }

        // set effect geometry
        trail.lockTarget();

        // Marks this piece so later substeps of this round skip it.
        trail.hits |= 1 << index;

        // The response uses the trail's drawn box, which can differ from the box that detected the
        // hit.
        hitW = trail.drawW;
        hitH = trail.drawH - 4;

        hitX = trail.drawX - (trail.drawW >> 1);
        hitY = trail.drawY - (trail.drawH >> 1) + 4;

        // vars
        halfW = hitW >> 1;
        // halfH and pointY come from the piece box's width and x, so pointY is that box's
        // horizontal centre, compared against pointX below.
        halfH = otherW >> 1;

        quarterW = halfW >> 1;
        quarterH = halfH >> 1;

        pointX = hitX + halfW;
        pointY = otherX + halfH;

        byte targetIndex;

        // pointX is the trail's horizontal centre. A trail left of the box picks direction 1 to 3,
        // and right of it 15 down to 13. Example: box at x 50, halfW 8 and pointX 40 give 40 + 8 <
        // 50, so direction 3.
        if (pointX < otherX) {

            if ((pointX + halfW) < otherX) {
                targetIndex = 3;
            } else if ((pointX + quarterW) < otherX) {
                targetIndex = 2;
            } else {
                targetIndex = 1;
            }

            // A strong negative spin turns one more step up the index, and a strong positive spin
            // one step down.
            if (trail.spin < -3) {
                targetIndex = wrapIndex(targetIndex + 1);
            }

        } else if (pointX > (otherX + otherW - 1)) {

            if ((pointX - halfW) > (otherX + otherW - 1)) {
                targetIndex = 13;
            } else if ((pointX - quarterW) > (otherX + otherW - 1)) {
                targetIndex = 14;
            } else {
                targetIndex = 15;
            }

            if (trail.spin > 3) {
                targetIndex = wrapIndex(targetIndex - 1);
            }

        } else if (pointX < (pointY - quarterH)) {
            // Inside the box, a centre more than a quarter width off the box centre still gets a
            // glancing 1 or 15.
            targetIndex = 1;
        } else if (pointX > (pointY + quarterH - 1)) {
            targetIndex = 15;
        } else {

            // dead-on
            targetIndex = 0;

            // A dead-on hit moves the trail by 20 minus a random draw taken modulo 40.
            trail.move(20 - (GameManager.nextPositiveRandom() % 40));

        }

        // motion
        if (targetIndex != 125) {
            // A new timer of power passes through up to 7, and above 7 becomes 4 + power/2, so power 10
            // gives 9. The piece starts a state-2 run in the chosen direction.
            collider.queueMove(targetIndex, trail.power > 7 ? (4 + (trail.power >> 1)) : trail.power, 2);
        }

    }

    private void collidePieces(Piece pieceA, Piece pieceB, int index) {

        // already touched
        if (((pieceA.touched >> index) & 1) == 1) {
            return;
        }

        // A piece in state 7 neither pushes nor is pushed by other pieces.
        if (pieceA.state == 7 || pieceB.state == 7) {
            return;
        }

        Frame frame1 = pieceA.getFrame();
        Frame frame2 = pieceB.getFrame();

        byte boxes1 = frame1.boxCount;
        byte boxes2 = frame2.boxCount;

        collided = false;

        // test
        for (int i = 0; i < boxes1; i++) {

            hitX = pieceA.x + frame1.boxX[i];
            hitY = pieceA.y + frame1.boxY[i];
            hitW = frame1.boxWidth[i];
            hitH = frame1.boxHeight[i];

            // box size depends on the trail spin
            if (trail.spin >= -2 && trail.spin <= 2) {

                // A spin of 0 or ±1 shrinks A's boxes by 1 pixel per side. ±2 leaves them as they
                // are, and any larger spin grows them by 3 per side.
                if (trail.spin == 0 || trail.spin == 1 || trail.spin == -1) {

                    hitW -= 2;
                    hitH -= 2;

                    hitX += 1;
                    hitY += 1;

                }

            } else {

                hitW += 6;
                hitH += 6;

                hitX -= 3;
                hitY -= 3;

            }

            for (int j = 0; j < boxes2; j++) {

                otherX = pieceB.x + frame2.boxX[j];
                otherY = pieceB.y + frame2.boxY[j];
                otherW = frame2.boxWidth[j];
                otherH = frame2.boxHeight[j];

                if (overlaps(hitX, hitY, hitW, hitH, otherX, otherY, otherW, otherH)) {
                    collided = true;
                    break;
                }

            }

            if (collided) {
                break;
            }

        }

        if (!collided) {
            return;
        }

        // already hit
        pieceA.touched |= 1 << index;

        // sorting
        Piece a, b;

        // a is the piece with more timer left (pieceB on ties) and acts as the striker; the
        // response depends on b's state.
        if (pieceA.timer > pieceB.timer) {
            a = pieceA;
            b = pieceB;
        } else {
            a = pieceB;
            b = pieceA;
        }

        switch (b.state) {

            // b is pushed 2 pixels diagonally away from a, for example up-left when it is above
            // and left of a.
            case -1:

                if (b.x < a.x) {

                    if (b.y < a.y) {
                        b.move(-2, -2);
                    } else {
                        b.move(-2, 2);
                    }

                } else if (b.y < a.y) {
                    b.move(2, -2);
                } else {
                    b.move(2, 2);
                }

                break;

            case 0:

                // An idle piece struck hard, with a.timer above 5, takes a's direction with
                // jitter, and a also continues in a jittered direction.
                if (a.timer > 5) {

                    b.queueMove(jitter(a.facing, 2), a.timer, 2);
                    a.queueMove(jitter(a.facing, 2), a.timer, 2);

                } else {

                    // On a weak hit a turns two steps away into a spin and is shifted one step
                    // away from b: down-right (6) or up-right (2) when b is on its left.
                    b.queueMove(jitter(a.facing, 2), a.timer, 2);

                    if (b.getCenterX() < a.getCenterX()) {

                        a.queueMove(a.facing + 2, a.timer, 3);

                        if (b.getBottom() < a.getBottom()) {
                            a.shift((byte) 6);
                        } else {
                            a.shift((byte) 2);
                        }

                    } else {

                        a.queueMove(a.facing - 2, a.timer, 4);

                        if (b.getBottom() < a.getBottom()) {
                            a.shift((byte) 10);
                        } else {
                            a.shift((byte) 14);
                        }

                    }

                }

                break;

            case 1:

                // A hard hit sends b off jittered while a's reaction depends on its own state. A
                // soft one only shifts a away from b.
                if (a.timer > 2) {

                    b.queueMove(jitter(a.facing, 2), a.timer, 2);

                    switch (a.state) {

                        case 2:
                            a.queueMove(jitter(a.facing, 1), a.timer, 2);
                            break;

                        case 3:
                            a.queueMove(a.facing, a.timer, 4);
                            break;
                        case 4:
                            a.queueMove(a.facing, a.timer, 3);
                            break;

                    }

                } else if (b.getCenterX() < a.getCenterX()) {

                    if (b.getBottom() < a.getBottom()) {
                        a.shift((byte) 6);
                    } else {
                        a.shift((byte) 2);
                    }

                } else {

                    if (b.getBottom() < a.getBottom()) {
                        a.shift((byte) 10);
                    } else {
                        a.shift((byte) 14);
                    }

                }

                break;

            case 2:

                switch (a.state) {

                    case 2:
                        // separate
                        if ((GameManager.nextPositiveRandom() % 2) == 1) {
                            b.queueMove(b.facing + 1, b.timer, 2);
                            a.queueMove(a.facing - 1, a.timer, 4);
                        } else {
                            b.queueMove(b.facing - 1, b.timer, 2);
                            a.queueMove(a.facing + 1, a.timer, 3);
                        }

                        break;

                    case 3:
                        b.queueMove(jitter(b.facing, 2), b.timer, 2);
                        a.queueMove(a.facing - 1, a.timer, 4);
                        break;

                    case 4:
                        b.queueMove(jitter(b.facing, 2), b.timer, 2);
                        a.queueMove(a.facing + 1, a.timer, 3);
                        break;

                }

                break;

            case 3:

                switch (a.state) {

                    case 2:
                        // separate
                        if ((GameManager.nextPositiveRandom() % 2) == 1) {
                            b.queueMove(b.facing + 1, b.timer, 3);
                            a.queueMove(a.facing - 1, a.timer, 2, 2);
                        } else {
                            b.queueMove(b.facing - 1, b.timer, 4);
                            a.queueMove(a.facing + 1, a.timer, 2, 2);
                        }

                        break;

                    case 3:
                    case 4:
                        // Two spinning pieces are pushed apart one step each, along b's facing and
                        // its opposite.
                        b.shift(b.facing);
                        a.shift(oppositeDirection(b.facing));
                        break;

                }

                break;

            case 4:

                switch (a.state) {

                    case 2:
                        // separate
                        if ((GameManager.nextPositiveRandom() % 2) == 1) {
                            b.queueMove(b.facing + 1, b.timer, 3);
                            a.queueMove(a.facing - 1, a.timer, 2, 2);
                        } else {
                            b.queueMove(b.facing - 1, b.timer, 4);
                            a.queueMove(a.facing + 1, a.timer, 2, 2);
                        }

                        break;

                    case 3:
                    case 4:
                        b.shift(b.facing);
                        a.shift(oppositeDirection(b.facing));
                        break;

                }

                break;

        }

    }

    // utility
    private static byte oppositeDirection(byte index) {
        // Example: 3 gives 11, and 12 gives 4.
        return ((byte) ((index + 8) % 16));
    }

    private static byte wrapIndex(int index) {

        // Wraps by one lap only, which covers the ±1 steps used in this class.
        if (index < 0) {
            index += 16;
        } else if (index > 15) {
            index -= 16;
        }

        return ((byte) index);

    }

    private static int jitter(int index, int limit) {

        // For a non-negative draw the result lies within limit of index. Example: limit 2 and a
        // draw of 7 give 7 % 5 = 2, so index + 0.
        int doubleLimit = (limit << 1);

        return (index + limit - (GameManager.nextPositiveRandom() % (doubleLimit
                + 1)));

    }

}
