package unnamed;

public interface ResultListener
{
  public void onResult(String code); // a suffix of "fris"
}
