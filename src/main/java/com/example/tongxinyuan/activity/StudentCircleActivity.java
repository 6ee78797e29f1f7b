package com.example.tongxinyuan.activity;

/** 同学圈 as the parents' grid opens it: the class circle, TeacherCircleActivity_copy. */
public class StudentCircleActivity extends TeacherCircleActivity_copy {
}
