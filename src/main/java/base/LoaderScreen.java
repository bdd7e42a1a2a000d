package base;

import common.GameImages;

/**
 * Scene 1: frees the resources of the group that was loaded, loads the group of the scene it
 * stands for, one step per frame, then enters that scene.
 */
public final class LoaderScreen extends Screen {
    private int group;
    private int step;

    public final void init() {
        group = App.instance.target.getGroup();
        step = 0;
        unload(App.instance.loadedGroup);
        App.instance.loadedGroup = 0;
    }

    private void unload(int loaded) {
        GameImages stage = Game.getStage();
        if (loaded == 2)
            stage.unloadLogoImages();
        else if (loaded == 4)
            stage.unloadMenuImages();
        else if (loaded == 8)
            stage.unloadLevelImages();
        else if (loaded == 16)
            stage.unloadResultImages();
    }

    /**
     * Runs load step number step of the group, and tells whether more steps follow.
     */
    private boolean load(int step) throws Exception {
        GameImages stage = Game.getStage();
        switch (group) {
        case 2:
            stage.loadLogoImages();
            return false;
        case 4:
            if (step == 0) {
                stage.loadMenuImages();
                return true;
            }
            stage.loadFaceImages();
            return false;
        case 8:
            if (step < 8) {
                stage.loadLevelImages(step);
                return true;
            }
            stage.loadMotions(0);
            stage.loadFaceImages();
            return false;
        case 16:
            stage.loadResultImages();
            return false;
        }
        return false;
    }

    public final void update() {
        boolean more;
        try {
            more = load(step);
        } catch (Exception e) {
            // A failed step of the match group still lets the later steps run.
            more = group == 8 && step < 8;
        }
        step++;
        if (!more) {
            App.instance.loadedGroup = group;
            App.instance.setScreen(App.instance.target);
        }
    }

    public final void render() {
        painter.fillRect(0, 0, painter.getWidth(), painter.getHeight(), 0);
        int width = painter.getWidth() / 2;
        painter.drawRectBorder(painter.getCenterX() - width / 2, painter.getCenterY(), width, 6, 0xffffff);
        painter.fillRect(painter.getCenterX() - width / 2 + 2, painter.getCenterY() + 2, (width - 3) * step / 9, 3, 0xffffff);
    }
}
