/*
 * Carries a liveness score, a second value named score and an ID card image string, added to what
 * ResponseResult holds. The no-argument constructor leaves both numbers at 0.0 and the image null.
 */
package com.wellebex.obmbaidu.model;

public class LivenessVsIdcardResult extends ResponseResult {
    private double faceliveness;
    private double score;
    private String idcardImage;


    public LivenessVsIdcardResult() {
        super();
    }

    /**
     * 获取活体检测分数
     * @return 活体检测分数
     */
    public double getFaceliveness() {
        return faceliveness;
    }

    public String getIdcardImage() {
        return idcardImage;
    }

    /**
     * 获取分数
     * @return 分数
     */
    public double getScore() {
        return score;
    }

    public void setFaceliveness(double faceliveness) {
        this.faceliveness = faceliveness;
    }

    public void setIdcardImage(String idcardImage) {
        this.idcardImage = idcardImage;
    }

    public void setScore(double score) {
        this.score = score;
    }

}
