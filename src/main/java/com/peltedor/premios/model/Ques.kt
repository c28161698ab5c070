/*
 * Plain mutable holder for a question string, four strings a to d, ans and img.
 */
package com.peltedor.premios.model

class Ques{
    var ques:String
    var a:String
    var b:String
    var c:String
    var d:String
    var ans:String
    var img:String
    /**
     * Every field must be given here, as none has a default.
     */
    constructor(ques:String,
                a:String,
                b:String,
                c:String,
                d:String,
                ans:String,
                img:String
    ) {
        this.ques=ques
        this.a=a
        this.b=b
        this.c=c
        this.d=d
        this.ans=ans
        this.img=img
    }
}
