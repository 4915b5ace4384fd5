package com.galdafen.stargen.model;

/**
 * С помощью этого интерфейса можно добавлять к тесту некоторые
 * внеисполнительные (standalone) ссылки на метки.
 */
public interface IStandaloneMarkContainer
{
  void addStandaloneMark(String mark);
  String[] getStandaloneMarks();
  int getStandaloneMarkCount(String mark);
}
